/*
 * Holds this package's C2D_MESSAGE permission name as a constant.
 */
package com.jalririx.st.beta;

public final class Manifest {

    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.jalririx.st.beta.permission.C2D_MESSAGE";
    }
}
