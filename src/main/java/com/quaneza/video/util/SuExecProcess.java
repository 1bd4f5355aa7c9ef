package com.quaneza.video.util;

/**
 * <p/>
 * Run command that requires root permission.
 *
 */
public abstract class SuExecProcess extends ExecProcess {

    /**
     * get su command
     *
     * @return "su"
     */
    @Override
    public String getLevelByProg() {
        // Naming su as the program makes every command run with root privilege, so it needs a
        // rooted device.
        return "su";
    }
}
