package com.velvera.ssm.agent.plugin.passivecheck;

/**
 * Told of each passive check packet that was accepted.
 */
public interface IReceivePassiveCheckListener {

    /**
     * Handles an accepted packet.
     *
     * @param packet the packet
     */
    void execute(PassiveCheckPacket packet);
}
