package kr.selmelor.smartcrew3down.base;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import org.robolectric.Robolectric;

import kr.selmelor.smartcrew3down.service.DownLoadService;

/** The app as a device runs it: binding its own DownLoadService hands back that service's binder (Robolectric hands none unless told). */
public class DeviceApplication extends SmartFileBaseApplication {
    @Override
    public void onCreate() {
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, DownLoadService.class),
                Robolectric.buildService(DownLoadService.class).create().get().onBind(null));
        super.onCreate();
    }
}
