// Stand-in for GDT's LoadAdParams (com.qq.e.comm.constants.LoadAdParams): extra developer data for a load; the stand-in sends no request, so it is not kept.
package com.qq.e.comm.constants;

import java.util.Map;

public class LoadAdParams {
    public void setDevExtra(Map<String, String> devExtra) {
    }
}
