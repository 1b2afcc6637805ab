package com.belnonex.fcl.ftp2166000r0.ftppos.internal;

import android.support.annotation.NonNull;

/**
 * Two independent command buffers, each with its own lock.
 */
final class CommandBufferPair {

    @NonNull
    final CommandBuffer primaryBuffer = new CommandBuffer();

    @NonNull
    final CommandBuffer secondaryBuffer = new CommandBuffer();

}
