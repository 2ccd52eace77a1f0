/*
 * Stores string pairs in a preferences file named data, with both keys and values encoded by
 * StringCodec. Each getInstance call records the context and runs redirectStorageDir again. That
 * method uses reflection to point the context's preferences directory at a folder on external
 * storage, opens the file there, then points the directory back at the app's internal path. prefs
 * and editor are static and shared, so the value methods work only after getInstance has run.
 */
package app.device;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Environment;

import com.wancms.sdk.util.Logger;

import java.io.File;
import java.lang.reflect.Field;

public class PrefsHelper {

	public static PrefsHelper instance;
	public static SharedPreferences prefs;
	public static SharedPreferences.Editor editor;
	public static Context context;

	public static PrefsHelper getInstance(Context ctx) {
		context = ctx;
		if (instance == null) {
			instance = new PrefsHelper();
		}
		redirectStorageDir(context);
		return instance;
	}

	public String getValue(String key) {
		String value = prefs.getString(StringCodec.encode(key),"");
		// When nothing is stored, the empty default comes back without passing through decode.
		return value.equals("")? "":StringCodec.decode(value);
	}

	public void putValue(String key, String value) {
		// The remove and the put are two separate commits, each written before the call returns.
		editor.remove(StringCodec.encode(key)).commit();
		editor.putString(StringCodec.encode(key), StringCodec.encode(value)).commit();
	}

	public void removeValue(String key) {
		editor.remove(StringCodec.encode(key)).commit();
	}

	public static String getPackageNameOf(Context context) {
        if(context == null) {
            throw new IllegalArgumentException("Should not be null");
        }
        return context.getPackageName();
    }
	
	public static void redirectStorageDir(Context context) {
		Logger.msg("初始化sd卡目录");
        try {
        	// mBase is the context that ContextWrapper wraps. mPreferencesDir is looked up on that
        	// object's runtime class, and if that class does not declare it, NoSuchFieldException
        	// goes to the catch.
        	Field field = ContextWrapper.class.getDeclaredField("mBase");  
            field.setAccessible(true);  
            
            Object obj =  field.get(context);  
            field = obj.getClass().getDeclaredField("mPreferencesDir");  
            field.setAccessible(true);  
            // The target folder is the package name's data directory under external storage root.
            // mkdirs creates any missing parents.
            File file = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + getPackageNameOf(context) + File.separator + "data");
            if(!file.exists()){
            	file.mkdirs();
            }
            field.set(obj, file);
            // The file is opened while the directory field points at external storage.
            prefs = context.getSharedPreferences("data", Context.MODE_MULTI_PROCESS);
    		editor = prefs.edit();
            // Restoring the field sends later getSharedPreferences calls on this context back to
            // the internal shared_prefs path.
            field.set(obj, new File("/data/data/" + context.getPackageName() + "/shared_prefs"));
            
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Without the private field the app's own preferences serve.
        if (prefs == null) {
            prefs = context.getSharedPreferences("data", Context.MODE_MULTI_PROCESS);
            editor = prefs.edit();
        }
	}
	
}
