// Stand-in for the uni-app host SDK: the data the page declares for a component.
package io.dcloud.feature.uniapp.ui.action;

public class AbsComponentData {
}
