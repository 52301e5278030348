/*
 * Wraps Android runtime permission checks around the activity supplied by IExtensionContext. The
 * check methods ask about each permission in turn and combine the answers. From API 23 they use
 * ContextCompat; below that they use the activity's own checkCallingOrSelfPermission. The request
 * method starts AuthorisationActivity, which reports the user's decision later as an
 * authorisation:changed event rather than through a return value.
 */
package com.elsarix.extension.scanner.permissions;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.scanner.utils.Logger;

public class Authorisation
{
    private static final String TAG = Authorisation.class.getSimpleName();

    public Authorisation(IExtensionContext extensionContext)
    {
        // The context must supply a live activity whenever a method here is called, because every
        // check and the request go through getActivity().
        _extContext = extensionContext;
    }
    

    public boolean hasPermissions( String[] permissions )
    {
        Logger.d(TAG, "hasPermissions()");
        // The loop does not stop early, so each permission is checked and logged. Any single
        // refusal makes the result false, and an empty array returns true.
        boolean allGranted = true;
        for (int i = 0; i < permissions.length; i++)
        {
            if (!hasPermission(permissions[i]))
            {
                allGranted = false;
            }
        }
        return allGranted;
    }
    
    
    public boolean hasPermission( String permission )
    {
        boolean granted = true;
        // From API 23 permissions are granted at runtime, so the current grant state is queried
        // through ContextCompat.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
        {
            granted = ContextCompat.checkSelfPermission( _extContext.getActivity(), permission) == PackageManager.PERMISSION_GRANTED;
        }
        else
        {
            granted = _extContext.getActivity().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        
        Logger.d(TAG, "hasPermission( %s )=%s", permission, granted?"true":"false");
        return granted;
    }
    

    public boolean requestPermissions( String[] permissions )
    {
        Logger.d(TAG, "requestPermissions()");
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // Below API 23 no activity is started. Either way the method returns true, which only
            // means the call was made; the outcome arrives as the activity's event.
            Intent request = new Intent( _extContext.getActivity(), AuthorisationActivity.class );
            request.putExtra( AuthorisationActivity.EXTRA_PERMISSIONS, permissions );
            _extContext.getActivity().startActivity( request );
        }
        
        return true;
    }
    

    public boolean shouldExplainPermissions( String[] permissions )
    {
        Logger.d(TAG, "shouldExplainPermissions()");
        // True when at least one permission should show a rationale. An empty array returns false.
        boolean shouldExplain = false;
        for (int i = 0; i < permissions.length; i++)
        {
            if (shouldExplainPermission(permissions[i]))
            {
                shouldExplain = true;
            }
        }
        return shouldExplain;
    }
    

    public boolean shouldExplainPermission( String permission )
    {
        Logger.d(TAG, "shouldExplainPermission( %s )", permission);
        return ActivityCompat.shouldShowRequestPermissionRationale(_extContext.getActivity(), permission);
    }


    /**
     * ########################################################################################
     * 
     * PRIVATE AND PROTECTED
     * 
     * #########################################################################################
     */
  
    private IExtensionContext _extContext;
    

}
