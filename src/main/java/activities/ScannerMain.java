/*
 * Scanner menu screen that loads its layout and attaches a listener to each of its three buttons.
 * Every listener is constructed with this activity and acts when its button is pressed.
 */
package activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

import com.jalrotia.lite.R;

public class ScannerMain extends Activity
{
	Button fullScanButton, customScanButton, trustedAppsButton;

	@Override
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, as window features must be.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.scanner_main);
        
        this.fullScanButton = (Button)findViewById(R.id.bFullScan);
        this.fullScanButton.setOnClickListener(new FullScanListener(this));
        
        this.customScanButton = (Button)findViewById(R.id.bCustomScan);
        this.customScanButton.setOnClickListener(new CustomScanListener(this));
        
        this.trustedAppsButton = (Button)findViewById(R.id.bTrustedApps);
        this.trustedAppsButton.setOnClickListener(new TrustedAppsListener(this));
	}
}
