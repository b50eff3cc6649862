// Stand-in for the tracking library's listener types (the library is not served here).
package com.framework.mzsl;

import com.amap.api.location.AMapLocation;

public interface OnGaodeLibraryListen {

    interface DistanceListen {
        void getDistance(double distance);
    }

    interface LocationListen {
        void getCurrentGaodeLocation(AMapLocation location);
    }
}
