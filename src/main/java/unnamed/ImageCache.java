/*
 * Loads images by name and caches each successful load in the Hashtable this class extends, keyed
 * by the name exactly as passed. On first use, loadImage reads an application property and fixes
 * the static loaderMode. Later loads try a packed resource built from the path according to that
 * mode, then fall back to a plain Image.createImage. Files whose names begin with an entry of
 * skippedFiles bypass packing.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import zh.system.GameMIDlet;

public final class ImageCache extends Hashtable {
    
    public final Image getImage(String name) {

        // A null from a failed load is never stored, so a missing image is looked up again on
        // every call.
        if (this.containsKey(name))
            return (Image) this.get(name);

        Image image;
        
        // "/a.png" and "a.png" both resolve to "/img/a.png", but they are cached under different
        // keys.
        if (name.startsWith("/"))
            image = ImageCache.loadImage("/img" + name);
        else
            image = ImageCache.loadImage("/img/" + name);
            
        if (image != null)
            this.put(name, image);
        return image;
    }

    private static final String modeKey = new String(new byte[] {0x50, 0x4B, 0x47, 0x4D, 0x4F, 0x44, 0x45});
    private static final String packBaseName = new String(new byte[] {0x69, 0x6D, 0x67});
    private static final String fileSuffix = new String(new byte[] {0x2E, 0x70, 0x6B, 0x67});

    private static byte loaderMode = 0;

    public static Image loadImage(String path) {
        // loaderMode 0 means the property has not yet been resolved; once it holds a nonzero value
        // the property is not read again. A missing property selects mode 1, plain loading.
        if (loaderMode == 0) {
            String mode = GameMIDlet.instance.getAppProperty(modeKey);
            
            if (mode == null)
                loaderMode = 1;
            else
                switch (mode.charAt(0)) {
                    case 65: // A
                        loaderMode = 3;
                        break;
                    case 70: // F
                        loaderMode = 2;
                        break;
                    case 72: // H
                        loaderMode = 4;
                        break;
                }
        }

        Image image = null;
        
        String fileName = path;
        int lastSlashIndex = path.lastIndexOf('/');
        
        // Only the part after the last slash is compared with skippedFiles, so directories do not
        // matter.
        if (lastSlashIndex >= 0) {
            fileName = fileName.substring(lastSlashIndex + 1);
        }
        
        String[] skippedFiles = new String[] { "qqlogo", "dontpackagethisfile" };
        boolean skipPackaging = false;

        for (int i = 0; i < skippedFiles.length; i++) {
            if (fileName.startsWith(skippedFiles[i])) {
                skipPackaging = true;
                break;
            }
        }

        if (skipPackaging) {
            image = createImage(path);
        } else {
            // Modes 2 to 4 try the packed resource first and fall back to the plain image when
            // that returns null.
            switch (loaderMode) {
                case 1:
                    image = createImage(path);
                    break;
                case 2:
                    if ((image = loadPackedImage(path, (byte)2)) == null)
                        image = createImage(path);
                    break;
                case 3:
                    if ((image = loadPackedImage(path, (byte)3)) == null)
                        image = createImage(path);
                    break;
                case 4:
                    if ((image = loadPackedImage(path, (byte)4)) == null)
                        image = createImage(path);
                    break;
            }
        }
        
        return image;
    }
    
    /**
     * Turns a missing or unreadable resource into null rather than an exception.
     */
    private static Image createImage(String filename) {
        try {
            return Image.createImage(filename);
        } catch (IOException e) {
            return null;
        }
    }
    
    /**
     * Builds the package name from the path's directory and its file name without extension. E.g.
     * for "/img/205.png", mode 2 uses one package per image, "/img/" + "205" + fileSuffix. Mode 3
     * uses one package per directory, "/img/" + packBaseName + fileSuffix. Mode 4 uses one package
     * per first character, "/img/" + packBaseName + "2" + fileSuffix. The image is then looked up
     * inside by its bare name.
     */
    private static Image loadPackedImage(String path, byte mode) {
        int lastSlashIndex = path.lastIndexOf('/');
        // The dot is searched for only after the last slash, so dots in directory names are
        // ignored.
        int extensionIndex = path.indexOf('.', lastSlashIndex);

        String imageName;
        String directory;
        
        if (lastSlashIndex >= 0) {
            imageName = path.substring(lastSlashIndex + 1, extensionIndex);
            directory = path.substring(0, lastSlashIndex + 1);
        } 
        else {
            imageName = path.substring(0, extensionIndex);
            directory = "";
        }
        
        String packageFile;
        
        switch (mode) {
            case 2:
                packageFile = directory + imageName + fileSuffix;
                break;
            case 3:
                packageFile = directory + packBaseName + fileSuffix;
                break;
            case 4:
                packageFile = directory + packBaseName + imageName.charAt(0) + fileSuffix;
                break;
            default:
                return null;
        }

        // Returns null when the package resource does not exist, which lets the caller fall back.
        if (PngImageLoader.resourceExists(packageFile)) {
            return new PngImageLoader(packageFile).loadImage(imageName);
        }
        
        return null;
    }
}
