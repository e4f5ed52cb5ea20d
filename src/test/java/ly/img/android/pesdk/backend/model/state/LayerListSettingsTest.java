/*
 * Checks the layer list that a StateHandler holds: the order in which layers are added, selection
 * and activation, bringing a layer to the front, removal, and the rule that a movable kind of
 * layer is listed only once. Sprite and Single are minimal layers that differ only in isMovable.
 * setUp builds a fresh StateHandler for each test and takes its LayerListSettings. last() reads
 * the end of getLayers(), which is where added layers and layers brought to the front go.
 */
package ly.img.android.pesdk.backend.model.state;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.sdkcore.ProductType;
import app.sdkcore.SdkContext;
import layers.ImageLayer;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

@RunWith(RobolectricTestRunner.class)
public class LayerListSettingsTest {

  /** A layer that may be listed several times. */
  public static class Sprite extends AbsLayerSettings {
    @Override
    public ImageLayer createLayer() {
      return NO_OP_LAYER;
    }

    @Override
    public String getLayerName() {
      return null;
    }

    /**
     * Returning false keeps Sprite out of the once-per-class rule, so a, b and other can all stay
     * listed at the same time.
     */
    @Override
    public boolean isMovable() {
      return false;
    }
  }

  /** A layer kept once per class. */
  public static class Single extends Sprite {
    /**
     * Reporting itself movable is the only difference from Sprite, and it is what makes a newly
     * added Single replace an earlier one.
     */
    @Override
    public boolean isMovable() {
      return true;
    }
  }

  private LayerListSettings list;

  @Before
  public void setUp() {
    SdkContext.setAppContext(RuntimeEnvironment.getApplication());
    StateHandler stateHandler = new StateHandler(RuntimeEnvironment.getApplication(), new SettingsList(ProductType.PESDK));
    list = stateHandler.getStateModel(LayerListSettings.class);
  }

  private AbsLayerSettings last() {
    List<AbsLayerSettings> layers = list.getLayers();
    // Throws on an empty list; every test adds layers before calling this.
    return layers.get(layers.size() - 1);
  }

  @Test
  public void layersAreAddedSelectedBroughtToFrontAndRemoved() {
    Sprite a = new Sprite();
    Sprite b = new Sprite();
    list.addLayer(a);
    list.addLayer(b);
    assertSame(b, last());
    assertTrue(list.indexOfLayer(a) < list.indexOfLayer(b));

    // Selecting activates the layer; selecting another deactivates it again.
    list.selectLayer(a);
    assertSame(a, list.getSelectedLayer());
    assertTrue(a.active);
    // a was added before b, so this moves it from behind b to the end of the list.
    list.bringToFront(a);
    assertSame(a, last());
    list.selectLayer(b);
    assertFalse(a.active);
    assertTrue(b.active);

    // Removing the selected layer clears the selection.
    list.removeLayer(b);
    assertFalse(list.getLayers().contains(b));
    assertNull(list.getSelectedLayer());
    assertFalse(b.active);
  }

  @Test
  public void aMovableLayerIsListedOncePerClass() {
    Single first = new Single();
    Single second = new Single();
    Sprite other = new Sprite();
    list.addLayer(first);
    list.addLayer(other);
    list.addLayer(second);

    List<AbsLayerSettings> layers = list.getLayers();
    // first is gone even though other was added after it, so the earlier Single is removed rather
    // than the new one being refused, and second still ends up last.
    assertFalse(layers.contains(first));
    assertTrue(layers.contains(other));
    assertSame(second, last());
  }
}
