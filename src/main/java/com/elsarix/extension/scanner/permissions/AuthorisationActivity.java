package com.elsarix.extension.scanner.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.elsarix.core.utils.IExtensionContext;
import com.elsarix.extension.scanner.ScannerExtension;
import com.elsarix.extension.scanner.permissions.events.AuthorisationEvent;
import com.elsarix.extension.scanner.utils.Errors;
import com.elsarix.extension.scanner.utils.Logger;

/**
 * <p><pre><b>PURPOSE:</b></pre></p>
 * <p><pre>        Authorisation activity to request permissions at runtime</pre></p>
 * <p><pre>        This activity is launched and it requests the permissions.</pre></p>
 * <p><pre>        After the permissions are granted or denied the activity closes down itself and</pre></p>
 * <p><pre>        passes the result of the permissions request back to the client</pre></p>
 *
 */
public class AuthorisationActivity extends Activity 
{
    /**
     * Launched by Authorisation.requestPermissions with the permissions in EXTRA_PERMISSIONS; it
     * requests them, dispatches the outcome and finishes itself.
     */
    private final static String TAG = AuthorisationActivity.class.getSimpleName();
        
    private static final int        PERMISSIONS_REQUEST                 = 11;
    

    public static final String          EXTRA_PERMISSIONS               = "extra_permissions";
	
	
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window out of screenshots and the recent-apps thumbnail.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        
        _extContext = ScannerExtension.context;
        try
        {
        	// Throws and is handled here when the intent has no extras, leaving _permissions null
        	// for onStart.
        	_permissions = this.getIntent().getExtras().getStringArray(EXTRA_PERMISSIONS);
        }
        catch (Exception e)
        {
        	Errors.handleException( e );
        }
    }
    
    
    /**
     * When the activity is started we want to immediately request authorisation 
     * 
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        // onStart runs again whenever the activity becomes visible, so the request can repeat if
        // the activity is restarted before it finishes.
        ActivityCompat.requestPermissions( this,
                _permissions,
                PERMISSIONS_REQUEST );
    }
    
    

    /**
     * CALLED WHEN THE USER RESPONDS TO THE REQUEST for PERMISSIONS
     *
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
    	Logger.d(TAG, "onRequestPermissionsResult( %d, %s, %s )", requestCode, "", "");
    	
        // An interrupted request arrives with empty arrays and decides nothing.
        String status = (permissions.length > 0) ? "authorised" : "not_determined";
        // Status starts as authorised and only moves away from it; once "denied" is reached it is
        // never overwritten, while "should_explain" can still become "denied" later. For example,
        // one rationale permission then one permanently refused gives "denied".
        for (int i=0; i < permissions.length; i++)
        {
            Logger.d(TAG, "%s=%d", permissions[i], grantResults[i]);
            if ( grantResults[i] != PackageManager.PERMISSION_GRANTED)
            {
                if ( !status.equals("denied"))
                {
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                    if (showRationale)
                    {
                        status = "should_explain";
                    }
                    else
                    {
                        status = "denied";
                    }
                }
            }
        }
        
        // Only our own request code dispatches an event; the activity finishes either way.
        if (PERMISSIONS_REQUEST == requestCode)
        {
            if (_extContext != null)
            {
                _extContext.dispatchEvent("authorisation:changed",
                        AuthorisationEvent.formatForEvent(status));
            }
        }
        
		finish();
    }
    
    

    /**
     * PRIVATE
     */
   

    
    private IExtensionContext       _extContext;
  
    
    private String[]                _permissions;


	
}
