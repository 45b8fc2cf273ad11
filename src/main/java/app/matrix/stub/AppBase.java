/*
 * Subclass of pgla whose protected constructor and four methods all have empty bodies.
 */
package app.matrix.stub;

import com.volcengine.mobsecBiz.matrix.pgla;

public class AppBase extends pgla {

    protected AppBase() {

    }

    private static final void Bill() {

    }

    public static final void Louis() {
    }
    
    public static final void Zeoy() {
    }

    public strictfp void Francies() {
    }
}
