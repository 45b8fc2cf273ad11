// Stand-in for the base class of the Volcengine mobile-security SDK (not served by any registry):
// app.matrix.stub.AppBase extends it; it holds nothing the app calls.
package com.volcengine.mobsecBiz.matrix;

public class pgla {
}
