// Stand-in for the uni-app host SDK: a component that holds other components.
package io.dcloud.feature.uniapp.ui.component;

public abstract class AbsVContainer {
}
