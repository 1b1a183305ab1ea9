/*
 * Follows the platform panel from the overlay-permission request at start, through binding
 * FloatingService and clicking its button. The panel is closed once by its close image and once by
 * the platform page's hidePlatform call. The test then checks that stopping the activity unbinds
 * the service, that restarting binds it again, and that each binding is released once.
 */
package com.tencent.tmgp.zfxxsf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.tencent.tmgp.zfxxsf.interation.FGJsInteration;
import com.tencent.tmgp.zfxxsf.service.FloatingService;
import com.tencent.tmgp.zfxxsf.ui.activity.MainActivity;

import org.junit.Test;

import java.util.HashSet;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

public class PlatformPanelTest extends AppTestBase {

    @Test
    public void overlayPermissionThenFloatButtonOpensAndClosesThePanel() {
        start();
        assertEquals("请开启悬浮窗体否则无法领取礼包~！", ShadowToast.getTextOfLatestToast());
        // Without the overlay permission, start() is expected to open the overlay settings screen
        // for a result.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", request.getAction());

        ShadowSettings.setCanDrawOverlays(true);
        // the host's part of binding: create the service, hand its binder to the connection, deliver the intent
        FloatingService service = Robolectric.buildService(FloatingService.class).create().get();
        // Registers the service's binder for the FloatingService intent, so the activity's
        // bindService receives MyBinder and can set its click listener.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(new Intent(activity, FloatingService.class),
                new ComponentName(activity, FloatingService.class), service.new MyBinder());
        // Simulates the return from the settings screen with the permission now granted.
        shadowOf(activity).callOnActivityResult(MainActivity.OVERLAY_PERMISSION_REQ_CODE, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("权限授予成功！", ShadowToast.getTextOfLatestToast());
        // Calling onBind with the intent the activity used adds the button. The last view in the
        // service's window manager is then taken as that button.
        service.onBind(shadowOf(activity.getApplication()).getNextStartedService());
        WindowManager windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
        View button = views.get(views.size() - 1);

        View panel = activity.findViewById(R.id.platform_layout);
        button.performClick();
        await(() -> panel.getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.platfort_close_btn_image).performClick();
        await(() -> panel.getVisibility() == View.INVISIBLE);

        button.performClick();
        await(() -> panel.getVisibility() == View.VISIBLE);
        ((FGJsInteration) pageInterface(R.id.platform_webView)).hidePlatform();
        await(() -> panel.getVisibility() == View.INVISIBLE);

        // the button goes while the game is stopped, comes back on return, and each binding is released once
        ShadowApplication app = shadowOf(activity.getApplication());
        controller.pause().stop();
        // Stopping releases the one binding, so exactly one connection is unbound.
        assertEquals(1, app.getUnboundServiceConnections().size());
        controller.restart().resume();
        assertEquals(1, app.getBoundServiceConnections().size());
        controller.pause().stop().destroy();
        // Two entries that are also two distinct objects: the second bind used a new connection,
        // and no connection was unbound twice.
        assertEquals(2, new HashSet<>(app.getUnboundServiceConnections()).size());
        assertEquals(2, app.getUnboundServiceConnections().size());
    }
}
