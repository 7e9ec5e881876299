/*
 * Snapshot of device and app properties, kept as strings so that Gson writes every value as a JSON
 * string. The constructor reads each value from the application object MGApp.sApp at the moment of
 * construction.
 */
package web.webplugins;

import android.os.Build;

import com.ixronex.utils.MGInfo;
import com.ixronex.utils.ScreenTools;
import com.ixronex.utils.SysInfo;
import com.bellano.app.MGApp;

public class DeviceInfo {
    public String platform = "";
    
    public String version = "";
    
    public String deviceID = "";//--移动设备的唯一标识符
    
    public String model = "";
    
    public String networkType = "";
    
    public String appVersion = "";
    
    public String screenWidth = "";

    public String screenHeight = "";
    
    public DeviceInfo() {
        platform = "android";
        version = SysInfo.M_SYS;
        try {
            deviceID = MGInfo.getDeviceId(MGApp.sApp);
        } catch (Exception e) {
            // If reading the device id throws, the fixed value "default" is used so construction
            // still completes.
            deviceID = "default";
        }
        model = Build.MODEL;
        // Encoded as "2" when on Wi-Fi and "1" otherwise.
        networkType = SysInfo.isWifi(MGApp.sApp)?"2":"1";
        appVersion = String.valueOf(MGInfo.getVersionCode(MGApp.sApp));
        screenWidth = String.valueOf(ScreenTools.instance(MGApp.sApp).getScreenWidth());
        screenHeight = String.valueOf(ScreenTools.instance(MGApp.sApp).getScreenHeight());
    }
}
