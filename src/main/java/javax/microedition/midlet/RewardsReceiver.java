/*
 * Receives GetJar results and goes through every value in the result bundle. For a successful
 * purchase, the product id is mapped to an IAP index and, if the id is known, the item is marked
 * bought and enabled in both the live and cached state, the IAP screen buttons refresh, and the
 * full-version unlock also closes the current dialog. Blacklisted, unsupported-device, close and
 * unknown responses are only logged.
 */
package javax.microedition.midlet;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import com.getjar.sdk.response.BlacklistedResponse;
import com.getjar.sdk.response.CloseResponse;
import com.getjar.sdk.response.DeviceUnsupportedResponse;
import com.getjar.sdk.response.PurchaseSucceededResponse;
import com.dorbeno.j2me.game.FrontEnd;
import com.dorbeno.j2me.game.GameApp;
import com.dorbeno.j2me.game.GameScreen;

public class RewardsReceiver extends ResultReceiver
{
	
	public RewardsReceiver(Handler handler)
	{
		super(handler);
	}
	
	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData)
	{
		// Receive result data
		for (String key : resultData.keySet())
		{
			Object object = resultData.get(key);
			if (object instanceof PurchaseSucceededResponse)
			{
				PurchaseSucceededResponse response = (PurchaseSucceededResponse) object;
				String strProductID = response.getProductId();
				String strProductName = response.getProductName();
				Log.i("GetJar",
						"Purchase succeeded! Product id is " + strProductID
								+ ", Product name is " + strProductName);
				
				// An id missing from productIds gives -1 here.
				int iapIndex = MIDlet.getIAPEnumFromProductID(strProductID); 
				// A bad index only logs and prints a stack trace, and handling continues with the
				// check below.
				if (!(iapIndex >= 0 && iapIndex < MIDlet.eMaxIAPs))
				{
					Log.i("HungryShark",
							"Assertion Failure: (iapIndex >= 0) && (iapIndex < GameApp.eMaxIAPs)\nC:\\dev\\android\\HungryShark_Part1/src/tmp/prepro/javax/microedition/midlet/RewardsReceiver.java[43]");
					try
					{
						throw new Exception();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				
				// only apply purchases of known products
				if (iapIndex != -1) 
				{
					// Sets the live flags first, then the cached copies, and refreshes the buttons
					// so the IAP screen shows the new state.
					GameApp.frontEnd.setCheatBought(iapIndex);
					GameApp.frontEnd.setCheatEnabled(iapIndex, true);
					GameApp.frontEnd.setCheatBoughtCache(iapIndex);
					GameApp.frontEnd.setCheatEnabledCache(iapIndex, true);
					
					FrontEnd.screenIAP.updateButtons();
					
					// After the full version is bought, the dialog on top is popped and the
					// current dialog cleared.
					if (iapIndex == MIDlet.eIAPFullVersion) 
					{
						FrontEnd.instance.popDialog();
						GameScreen.currentDialog = null;
					}
				}
			}
			
			else if (object instanceof BlacklistedResponse) 
		    {
		    	// The user is blacklisted from GetJar.
				Log.i("GetJar", "Blacklisted");
		    } 
			else if (object instanceof DeviceUnsupportedResponse) 
		    {
		    	// The user's device is unsupported
				Log.i("GetJar", "Device unsupported");
		    }   
			else if (object instanceof CloseResponse) 
		    {
		        // The GetJar rewards screen was closed
				Log.i("GetJar", "Rewards screen was closed");
		    } 
			else {
		        // Any other response is treated as an error
				Log.i("GetJar", "An Error occurred!");
		    }
				
		}
	}
}
