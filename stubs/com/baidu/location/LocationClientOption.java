// Stand-in for the Baidu location SDK's LocationClientOption. LocationHelper sets the mode, the
// coordinate type, the scan interval in ms (a(int)) and flags under the short names
// a(boolean)..h(boolean). The device stand-in uses only the interval; a fix from the setting
// needs none of the others.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    int scanSpan;

    public void setLocationMode(LocationMode locationMode) {
    }

    public void setCoorType(String coorType) {
    }

    public void a(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void a(boolean flag) {
    }

    public void b(boolean flag) {
    }

    public void c(boolean flag) {
    }

    public void d(boolean flag) {
    }

    public void e(boolean flag) {
    }

    public void f(boolean flag) {
    }

    public void g(boolean flag) {
    }

    public void h(boolean flag) {
    }
}
