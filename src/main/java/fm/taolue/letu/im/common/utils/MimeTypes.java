package fm.taolue.letu.im.common.utils;

import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>消息类型集合类</p>
 * 
 */
public class MimeTypes {
    /**
     * Keys are extensions lowercased on insert, so lookups must lowercase too.
     */
    private Map<String, String> mMimeTypes = new HashMap<String, String>();
    /**
     * Keys are mime types exactly as passed to put.
     */
    private Map<String, Integer> mIcons = new HashMap<String, Integer>();

    /**
     * add icon and mime type
     * @param type mime type
     * @param extension extension name
     * @param icon icon resource id
     */
    public void put(String type, String extension, int icon) {
        put(type, extension);
        mIcons.put(type, icon);
    }

    /**
     * add mime type
     * @param type mime type
     * @param extension extension name
     */
    public void put(String type, String extension) {
        mMimeTypes.put(extension.toLowerCase(), type);
    }

    /**
     * get mime type from extension name 
     * @param filename full file name
     * @return mime type
     */
    public String getMimeType(String filename) {
        String extension = FileUtils.getExtension(filename);

        // first
        if (extension.length() > 0) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // The first character of the extension is dropped before the platform lookup.
            String mimetype = mime.getMimeTypeFromExtension(extension.substring(1));
            
            if(mimetype != null) {
                return mimetype;
            }
        }

        // second
        extension = extension.toLowerCase();

        String mimetype = mMimeTypes.get(extension);
        if(mimetype == null) {
            // Unknown extensions fall back to the wildcard type, so this method never returns
            // null.
            mimetype = "*/*";
        }
        return mimetype;
    }

    /**
     * get file icon resource id from mime type
     * @param mimetype mime type string
     * @return resource id
     */
    public int getIcon(String mimetype) {
        Integer iconResId = mIcons.get(mimetype);
        // A missing entry yields 0 rather than a resource id.
        return iconResId == null ? 0 : iconResId;
    }
}
