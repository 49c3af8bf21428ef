/*
 * Handles a shop choice. When coins are below the selected unit type's price, it shows an OK-only
 * dialog and sets subState 6. Otherwise it opens an OK/Cancel confirmation worded by category and
 * sets subState 4. No coins are spent here; only owner.popup and owner.subState change.
 */
package unnamed;

final class UpgradeAction extends ScrollableList {
	private final GameScreen owner;

	public UpgradeAction(final GameScreen owner, final LightningEffect effect) {
		super(effect);
		this.owner = owner;
	}

	public final void showSelected() {
		if (Difficulty.getInstance().coins < UnitTypeRegistry.unitTypes[owner.shopList
				.getSelectedData()[0]].price) {
			owner.popup =
					new Dialog(
							120,
							80,
							Dialog.OK_ONLY,
							new String[] { "没有足够的金钱" });
			owner.subState = 6;
			return;
		}
		final SpriteData spriteData = UnitTypeRegistry.unitTypes[owner.shopList
				.getSelectedData()[0]];
		final Difficulty current = Difficulty.getInstance();
		// A negative selectedIndex returns before subState changes and opens no dialog.
		if (current.selectedIndex < 0) {
			return;
		}
		owner.subState = 4;
		switch (spriteData.category) {
			case 1: {
				// Category 1 is a level upgrade, allowed only below level 3. At level 3 it shows
				// the max-level messages and sets subState 6, as the coin check does.
				if (current.weaponLevels[current.selectedIndex] < 3) {
					owner.popup =
							new Dialog(
									100,
									120,
									Dialog.OK_CANCEL,
									GameData.upgradeConfirm);
					break;
				}
				owner.popup =
								new Dialog(
										120,
										80,
										Dialog.OK_ONLY,
										GameData.maxLevelMessages);
				owner.subState = 6;
				break;
			}
			case 2: {
				String[] array;
				// A weapon id of 10 or more names an existing unitTypes entry, so the text offers
				// to replace the old item with the new one; lower ids get the add-on wording.
				// Category 3 does the same with supportIds and a threshold of 20.
				if (current.weaponIds[current.selectedIndex] >= 10) {
					array = new String[] {
							new StringBuffer()
									.append("把")
									.append(
											UnitTypeRegistry.unitTypes[current.weaponIds[current.selectedIndex]].name)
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
				owner.popup =
						new Dialog(
								100,
								120,
								Dialog.OK_CANCEL,
								array);
				break;
			}
			case 3: {
				String[] array2;
				if (current.supportIds[current.selectedIndex] >= 20) {
					array2 = new String[] {
							new StringBuffer()
									.append("把")
									.append(
											UnitTypeRegistry.unitTypes[current.supportIds[current.selectedIndex]].name)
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
				owner.popup =
						new Dialog(
								100,
								120,
								Dialog.OK_CANCEL,
								array2);
				break;
			}
		}
	}
}
