// Stand-in for the uni-app runtime (host program): the data a page gives a component it places.
package io.dcloud.feature.uniapp.ui.action;

public class AbsComponentData {
}
