/*
 * Reports whether every listed permission is granted, stopping at the first one that is not; an
 * empty array yields true.
 */
package com.tordatro.calvevan.libs.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionUtil {

    public static boolean hasPermissions(Context context,String[] permissions){
            for(String permission:permissions){
                if(ContextCompat.checkSelfPermission(context,permission)!= PackageManager.PERMISSION_GRANTED){
                    return false;
                }
            }
        return true;
    }
}
