/*
 * Supplies React Native with a native view type: each instance is a new BelsarioCastButtonView
 * built from the themed React context, registered under the name getName returns.
 */
package tv.belsario.rnsender;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

public class BelsarioCastButtonViewManager extends SimpleViewManager<BelsarioCastButtonView> {
    /**
     * JavaScript requires the native component by this exact string, so renaming it breaks lookups
     * there.
     */
    private static final String REACT_CLASS = "BelsarioCastButtonView";

    @Override
    protected BelsarioCastButtonView createViewInstance(ThemedReactContext reactContext) {
        return new BelsarioCastButtonView(reactContext);
    }

    @Override
    public void onDropViewInstance(BelsarioCastButtonView view) {
        super.onDropViewInstance(view);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
