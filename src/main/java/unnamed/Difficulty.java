package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

// The saved profile: the player's pilot (getInstance) and the second pilot (getHero),
// each with its planes; money, stocks, stage progress and purchases.
// It is kept in record 1 of the record store "acedata".
public final class Difficulty {
    private static final String STORE = "acedata";
    private static Difficulty instance;
    private static Difficulty hero;

    public String name;
    public int coins;
    public byte selectedIndex;                // the plane in use, -1 none
    public byte[] weaponLevels = new byte[5]; // stars per plane, 0 = locked
    public byte[] weaponIds = new byte[5];    // missile 10..12, 0 none
    public byte[] supportIds = new byte[5];   // support 20..22, 0 none
    public int level;                         // the hangar's fighter upgrade tier 0..2
    public byte stage;                        // the next stage 0..4
    public int clearCount;                    // playthroughs finished
    public int radiationCount;                // 超杀辐射 stock
    public int stormCount;                    // 红狼风暴 stock
    public boolean purchasedPass;             // 无限复活
    public boolean purchasedWeapon;           // the activation
    public byte partnerPlane;                 // the partner's plane kind, -1 none
    public byte freeCount;
    public boolean unlocked;
    public boolean cleared;

    private Difficulty(String name) {
        this.name = name;
        selectedIndex = -1;
        partnerPlane = -1;
        coins = 10000;
        radiationCount = 3;
        stormCount = 3;
    }

    public static Difficulty getInstance() {
        return instance;
    }

    public static Difficulty getHero() {
        return hero;
    }

    public static void reset() {
        instance = new Difficulty(GameData.characterNames[0]);
        hero = new Difficulty("");
    }

    public static void init() {
        reset();
        if (!RecordStoreManager.storeExists(STORE)) {
            return;
        }
        try {
            DataInputStream in = RecordStoreManager.openInputStream(STORE, 1);
            try {
                instance.read(in);
                hero.read(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            reset();
        }
    }

    public static void save() {
        try {
            DataOutputStream out = RecordStoreManager.openOutputStream(STORE, 1);
            instance.write(out);
            hero.write(out);
            out.close();
        } catch (Exception e) {
        }
    }

    private void write(DataOutputStream out) throws java.io.IOException {
        out.writeUTF(name);
        out.writeInt(coins);
        out.writeByte(selectedIndex);
        out.write(weaponLevels);
        out.write(weaponIds);
        out.write(supportIds);
        out.writeInt(level);
        out.writeByte(stage);
        out.writeInt(clearCount);
        out.writeInt(radiationCount);
        out.writeInt(stormCount);
        out.writeBoolean(purchasedPass);
        out.writeBoolean(purchasedWeapon);
        out.writeByte(partnerPlane);
        out.writeByte(freeCount);
    }

    private void read(DataInputStream in) throws java.io.IOException {
        name = in.readUTF();
        coins = in.readInt();
        selectedIndex = in.readByte();
        in.readFully(weaponLevels);
        in.readFully(weaponIds);
        in.readFully(supportIds);
        level = in.readInt();
        stage = in.readByte();
        clearCount = in.readInt();
        radiationCount = in.readInt();
        stormCount = in.readInt();
        purchasedPass = in.readBoolean();
        purchasedWeapon = in.readBoolean();
        partnerPlane = in.readByte();
        freeCount = in.readByte();
    }
}
