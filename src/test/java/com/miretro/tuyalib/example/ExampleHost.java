/*
 * Reads a JSON array of steps from the script file, runs each one against the module, the
 * component, one of its props, or a host action, and then settles for the step's "wait" or 300 ms.
 * Module and component methods are found by reflection. JSONObject parameters get the step's
 * options and every other parameter gets a fresh printing callback. A callback's invoke records
 * the answer's data, and a later option written "$lastData" receives it. topActivity follows
 * whichever activity the user is facing, so permission answers and scanner or photo steps reach
 * the right screen.
 */
package com.miretro.tuyalib.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.miretro.tuyalib.CameraComponent;
import com.miretro.tuyalib.PickedImageShadow;
import com.miretro.tuyalib.R;
import com.miretro.tuyalib.TuyaAppProxy;
import com.miretro.tuyalib.TuyaModule;
import com.miretro.tuyalib.base.qrcode.ui.PhotoActivity;
import com.miretro.tuyalib.base.qrcode.ui.ScannerActivity;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;

/**
 * The example host: plays the uni-app host's part for the plug-in under Robolectric. It starts the
 * app hook, binds a TuyaModule and a CameraComponent to an activity, runs a script of calls and
 * prints every callback payload and fired event, one line each.
 * Run: mvn test -Dtest=ExampleHost [-Dscript=FILE] [-Dcalverex.world=FILE]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PickedImageShadow.class)
public class ExampleHost {
    /**
     * The page's activity; it forwards permission answers to the component, as the host does.
     */
    public static class HostActivity extends Activity {
        /**
         * Set by run right after the activity is built, before any permission answer is forwarded
         * to it.
         */
        CameraComponent component;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            component.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Numbers the callbacks in creation order, so each printed line can be matched to the call
     * that made it.
     */
    private int callbackCount = 0;
    /**
     * The data of the last answer; an option written "$lastData" takes it.
     */
    private Object lastData;
    private HostActivity hostActivity;
    private TuyaModule module;
    private CameraComponent component;
    private Activity topActivity;

    private UniJSCallback printingCallback(String name) {
        int id = ++callbackCount;
        return new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println("[callback " + id + " " + name + "] invoke " + JSON.toJSONString(data));
                if (data instanceof JSONObject && ((JSONObject) data).containsKey("data")) {
                    lastData = ((JSONObject) data).get("data");
                }
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                System.out.println("[callback " + id + " " + name + "] invokeAndKeepAlive " + JSON.toJSONString(data));
            }
        };
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new TuyaAppProxy().onCreate(app);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // A microphone delivers 16 kHz 16-bit mono in real time: 32 bytes a millisecond.
                sleep(Math.max(1, size / 32));
                // Returns every requested byte without filling the buffer, so a recording holds
                // silence paced at the real rate.
                return size;
            }
        });

        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        hostActivity = controller.get();
        // Events the plug-in fires on this instance are printed rather than delivered to a page.
        UniSDKInstance instance = new UniSDKInstance(hostActivity) {
            @Override
            public void fireEvent(String type, Map<String, Object> data) {
                System.out.println("[event " + type + "] " + JSON.toJSONString(data));
            }
        };
        module = new TuyaModule();
        module.mUniSDKInstance = instance;
        component = new CameraComponent(instance, null, null);
        hostActivity.component = component;
        FrameLayout page = new FrameLayout(hostActivity);
        // The camera view gets a fixed 720 by 405 layout on the page, so it has a size to render
        // into.
        page.addView(component.getHostView(), new FrameLayout.LayoutParams(720, 405));
        hostActivity.setContentView(page);
        topActivity = hostActivity;

        // Without -Dscript, or with it empty, the bundled example script is used.
        String script = System.getProperty("script", "");
        if (script.isEmpty()) {
            script = "src/test/resources/example/script.json";
        }
        JSONArray steps = JSON.parseArray(new String(Files.readAllBytes(Paths.get(script)), "UTF-8"));
        for (int i = 0; i < steps.size(); i++) {
            JSONObject step = steps.getJSONObject(i);
            System.out.println("> " + step.toJSONString());
            runStep(step);
            // Each step is followed by settling for its "wait" in milliseconds, or 300 when it has
            // none, so the jobs it started can answer before the next step.
            settle(step.containsKey("wait") ? step.getIntValue("wait") : 300);
        }
    }

    private void runStep(JSONObject step) throws Exception {
        // Keys are tried in the order module, component, prop, host, so a step carrying several
        // keys takes the first. A step with none reaches the switch with a null action, and
        // switching on null throws NullPointerException.
        if (step.containsKey("module")) {
            call(module, step.getString("module"), step.getJSONObject("options"));
        } else if (step.containsKey("component")) {
            call(component, step.getString("component"), step.getJSONObject("options"));
        } else if (step.containsKey("prop")) {
            setProp(step.getString("prop"), step.get("value"));
        } else {
            host(step.getString("host"), step);
        }
    }

    /**
     * Calls a JS method as the page does: with its options and a callback where it takes them.
     */
    private void call(Object target, String name, JSONObject options) throws Exception {
        if (options != null) {
            // Only top-level option values equal to "$lastData" are swapped for the last recorded
            // data; nested values are left as they are.
            options.replaceAll((key, value) -> "$lastData".equals(value) ? lastData : value);
        }
        // Takes the first public method of that name, inherited ones included, whatever its
        // parameters.
        for (Method method : target.getClass().getMethods()) {
            if (!method.getName().equals(name)) continue;
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                // Every non-JSONObject parameter gets its own printing callback with its own
                // number. A call with no options still gets an empty JSONObject.
                args[i] = types[i] == JSONObject.class ? (options == null ? new JSONObject() : options) : printingCallback(name);
            }
            method.invoke(target, args);
            return;
        }
        throw new IllegalArgumentException("no method " + name);
    }

    private void setProp(String name, Object value) throws Exception {
        for (Method method : CameraComponent.class.getMethods()) {
            UniComponentProp prop = method.getAnnotation(UniComponentProp.class);
            if (prop != null && prop.name().equals(name)) {
                // The step's JSON value is converted by fastjson to the setter's first parameter
                // type before the call.
                method.invoke(component, com.alibaba.fastjson.util.TypeUtils.cast(value, method.getParameterTypes()[0], null));
                return;
            }
        }
        throw new IllegalArgumentException("no prop " + name);
    }

    /**
     * The phone's and the user's side of a job.
     */
    private void host(String action, JSONObject step) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        switch (action) {
            case "grant":
                // Grants the listed permissions in advance, so a job finds them already held and
                // asks nothing.
                shadowOf(app).grantPermissions(step.getJSONArray("permissions").toArray(new String[0]));
                break;
            case "answerPermissions": {
                ShadowActivity.PermissionsRequest request = shadowOf(topActivity).getLastRequestedPermission();
                boolean grant = step.getBooleanValue("grant");
                int[] results = new int[request.requestedPermissions.length];
                // Each result is 0 (granted) or -1 (denied). On a grant the permissions are also
                // granted to the app, so later permission checks agree with the answer.
                for (int i = 0; i < results.length; i++) results[i] = grant ? 0 : -1;
                if (grant) shadowOf(app).grantPermissions(request.requestedPermissions);
                System.out.println("[host] answers " + String.join(",", request.requestedPermissions) + ": " + grant);
                // The result goes to whichever activity asked; for the host activity, HostActivity
                // passes it on to the component.
                topActivity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                break;
            }
            case "openScanner": {
                // The scanner is built from the intent the host activity last started, so a
                // component or module call must have launched it first.
                Intent intent = shadowOf(hostActivity).getNextStartedActivity();
                topActivity = Robolectric.buildActivity(ScannerActivity.class, intent).setup().get();
                System.out.println("[host] opened " + intent.getComponent().getShortClassName());
                SurfaceView preview = topActivity.findViewById(R.id.preview_view);
                SurfaceHolder holder = preview.getHolder();
                // Calls surfaceCreated on every callback registered with the preview's holder, so
                // the scanner sees its surface appear.
                for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
                    callback.surfaceCreated(holder);
                }
                break;
            }
            case "showQr":
                // Requires openScanner to have run, since topActivity must be the ScannerActivity.
                showQr((ScannerActivity) topActivity, step.getString("file"));
                break;
            case "pickPhoto": {
                // Clicks the import button on the scanner, then builds the PhotoActivity from the
                // intent that click started.
                topActivity.findViewById(R.id.photo_import).performClick();
                Intent intent = shadowOf(topActivity).getNextStartedActivity();
                PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
                Intent picker = shadowOf(photo).getNextStartedActivity();
                Uri uri = Uri.fromFile(new File(step.getString("file")).getAbsoluteFile());
                System.out.println("[host] picks " + uri);
                // Answers the picker with RESULT_OK and the file's URI, then confirms with the
                // photo activity's import button.
                shadowOf(photo).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
                photo.findViewById(R.id.photo_import).performClick();
                // Control returns to the host page after a photo pick.
                topActivity = hostActivity;
                break;
            }
            case "tap":
                // The button is found by its view tag under the component's view; a tag that
                // matches no view gives null here.
                findByTag(component.getHostView(), step.getString("button")).performClick();
                break;
            case "resume":
                component.onActivityResume();
                break;
            case "activityDestroy":
                component.onActivityDestroy();
                break;
            case "destroy":
                component.destroy();
                break;
            case "wait":
                // Does nothing itself: the step exists only to settle for its "wait".
                break;
            default:
                throw new IllegalArgumentException("no host action " + action);
        }
    }

    /**
     * Holds the image before the back camera: frames of its luminance until the scanner closes.
     */
    private void showQr(ScannerActivity scanner, String file) throws Exception {
        Bitmap image;
        try (java.io.InputStream in = new java.io.FileInputStream(file)) {
            image = BitmapFactory.decodeStream(in);
        }
        int width = scanner.cameraManager.cameraInfo.width;
        int height = scanner.cameraManager.cameraInfo.height;
        // Builds a YUV 4:2:0 frame: a width times height luminance plane set to white (255)
        // followed by half that many chroma bytes set to 128. For a 640 by 480 preview that is
        // 307200 plus 153600 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 255);
        java.util.Arrays.fill(frame, width * height, frame.length, (byte) 128);
        // Centres the image in the frame; the image must fit inside the preview size, or the pixel
        // writes fall outside the luminance plane.
        int left = (width - image.getWidth()) / 2;
        int top = (height - image.getHeight()) / 2;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int pixel = image.getPixel(x, y);
                // Luminance is the plain average of red, green and blue, written into the Y plane
                // only.
                frame[(top + y) * width + left + x] = (byte) ((Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3);
            }
        }
        android.hardware.Camera camera = scanner.cameraManager.cameraInfo.camera;
        // Delivers the frame up to 50 times with 100 ms of settling after each, about five seconds
        // in all, stopping once the scanner is finishing.
        for (int i = 0; i < 50 && !scanner.isFinishing(); i++) {
            shadowOf(camera).invokePreviewCallback(frame);
            settle(100);
        }
        System.out.println("[host] scanner " + (scanner.isFinishing() ? "closed" : "still open"));
        topActivity = hostActivity;
    }

    private View findByTag(View view, Object tag) {
        // Depth-first search that returns the first view whose tag equals the given tag, or null
        // when none does.
        if (tag.equals(view.getTag())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByTag(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Lets background threads work and the main looper run what they and the plug-in posted.
     */
    private void settle(int ms) {
        // Works in 20 ms rounds of real sleep followed by 20 ms of main-looper time, so a length
        // that is not a multiple of 20 rounds up. For example, 30 ms runs two rounds (40 ms), and
        // zero or less runs none.
        for (int t = 0; t < ms; t += 20) {
            sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of dropping it, so callers can still see the
            // interruption.
            Thread.currentThread().interrupt();
        }
    }
}
