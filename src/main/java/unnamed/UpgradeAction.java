package unnamed;

final class UpgradeAction extends ShowSelectedList {
	private final GameHost owner;

	public UpgradeAction(final GameHost owner, final LightningEffect effect) {
		super(effect);
		this.owner = owner;
	}

	public final void showSelected() {
		if (PlayerState.current().gold < Tables.unitTypes[GameHost.findList(owner)
				.getSelectedData()[0]].frame) {
			GameHost.showDialog(
					owner,
					new Dialog(
							120,
							80,
							(byte) 2,
							new String[] { "没有足够的金钱" }));
			owner.subState = 6;
			return;
		}
		final SpriteData spriteData = Tables.unitTypes[GameHost.findList(owner)
				.getSelectedData()[0]];
		final PlayerState current = PlayerState.current();
		owner.subState = 4;
		switch (spriteData.category) {
			case 1: {
				if (current.upgradeLevels[current.currentSlot] < 3) {
					GameHost.showDialog(
							owner,
							new Dialog(
									100,
									120,
									(byte) 1,
									GameData.upgradeConfirm));
					break;
				}
				GameHost
						.showDialog(
								owner,
								new Dialog(
										120,
										80,
										(byte) 2,
										GameData.maxLevelMessages));
				owner.subState = 6;
				break;
			}
			case 2: {
				String[] array;
				if (current.equippedA[current.currentSlot] >= 10) {
					array = new String[] {
							new StringBuffer()
									.append("把")
									.append(
											Tables.unitTypes[current.equippedA[current.currentSlot]].name)
									.toString(),
							new StringBuffer().append("替换成")
									.append(spriteData.name).toString(), "",
							"真的要购买吗？" };
				}
				else {
					array = new String[] {
							new StringBuffer().append("将加装").append(
									spriteData.name).toString(), "", "真的要购买吗？" };
				}
				GameHost.showDialog(
						owner,
						new Dialog(
								100,
								120,
								(byte) 1,
								array));
				break;
			}
			case 3: {
				String[] array2;
				if (current.equippedB[current.currentSlot] >= 20) {
					array2 = new String[] {
							new StringBuffer()
									.append("把")
									.append(
											Tables.unitTypes[current.equippedB[current.currentSlot]].name)
									.toString(),
							new StringBuffer().append("替换成")
									.append(spriteData.name).toString(), "",
							"真的要购买吗？" };
				}
				else {
					array2 = new String[] {
							new StringBuffer().append("将加装").append(
									spriteData.name).toString(), "", "真的要购买吗？" };
				}
				GameHost.showDialog(
						owner,
						new Dialog(
								100,
								120,
								(byte) 1,
								array2));
				break;
			}
		}
	}
}
