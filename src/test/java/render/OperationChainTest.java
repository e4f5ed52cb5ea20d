package render;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.sdkcore.ProductType;
import app.sdkcore.SdkContext;
import gl.quad.GlResource;
import ly.img.android.pesdk.assets.filter.basic.ColorFilterAssetBW;
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.FilterSettings;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.LoadState;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.operator.rox.RoxAdjustOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxFilterOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxLoadOperation;
import ly.img.android.pesdk.backend.operator.rox.RoxSharpnessOperation;

/**
 * The preview chain renders on the render thread; a settings change marks its operation and the
 * ones after it dirty, tells the chain listener, and the next render brings them up to date.
 */
@RunWith(RobolectricTestRunner.class)
public class OperationChainTest {

    private StateHandler stateHandler;
    private OperationChain chain;
    private final AtomicInteger changes = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        SdkContext.initialize(Robolectric.buildActivity(Activity.class).get());
        stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), new SettingsList(ProductType.PESDK));
        stateHandler.getStateModel(EditorShowState.class).setCanvasSize(0, 0, 200, 100);

        File file = File.createTempFile("source", ".png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        stateHandler.getStateModel(LoadSettings.class).setSource(Uri.fromFile(file));
        stateHandler.getStateModel(LoadState.class).loadSource();

        chain = onGlThread(() -> {
            OperationChain chain = new OperationChain(stateHandler, false);
            chain.setOperations(RoxLoadOperation.class, RoxFilterOperation.class, RoxAdjustOperation.class, RoxSharpnessOperation.class);
            chain.setListener(changes::incrementAndGet);
            return chain;
        });
        renderUntilClean();
    }

    private static <T> T onGlThread(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<>(task);
        GlResource.runOnGlThread(future);
        return future.get(10, TimeUnit.SECONDS);
    }

    private Operation operation(Class<?> type) {
        Operation operation = chain.getFirst();
        while (!type.isInstance(operation)) operation = operation.getNextOperation();
        return operation;
    }

    private boolean isClean() {
        for (Operation operation = chain.getFirst(); operation != null; operation = operation.getNextOperation()) {
            if (operation.isDirty()) return false;
        }
        return true;
    }

    /** Renders like the preview does on each requested frame; the source tiles load in the background. */
    private void renderUntilClean() throws Exception {
        for (int frame = 0; frame < 50 && !isClean(); frame++) {
            onGlThread(() -> {
                chain.render(true);
                return null;
            });
            Thread.sleep(20);
        }
        assertTrue("the chain renders to its end", isClean());
    }

    @Test
    public void adjustmentChangeRendersFromItsOperationOn() throws Exception {
        stateHandler.getStateModel(ColorAdjustmentSettings.class).setBrightness(0.5f);

        assertTrue(changes.get() > 0);
        assertFalse(operation(RoxFilterOperation.class).isDirty());
        assertTrue(operation(RoxAdjustOperation.class).isDirty());
        assertTrue(operation(RoxSharpnessOperation.class).isDirty());
        renderUntilClean();
    }

    @Test
    public void filterChangeRendersTheFilterPass() throws Exception {
        int before = changes.get();
        stateHandler.getStateModel(FilterSettings.class).setFilterAsset(new ColorFilterAssetBW());

        assertTrue(changes.get() > before);
        assertFalse(operation(RoxLoadOperation.class).isDirty());
        assertTrue(operation(RoxFilterOperation.class).isDirty());
        renderUntilClean();
    }
}
