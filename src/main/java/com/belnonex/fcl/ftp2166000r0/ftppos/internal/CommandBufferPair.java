package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

/**
 * The top and bottom logo buffers, each with its own lock.
 */
final class CommandBufferPair {

    @NonNull
    final CommandBuffer topLogo = new CommandBuffer();

    @NonNull
    final CommandBuffer bottomLogo = new CommandBuffer();

}
