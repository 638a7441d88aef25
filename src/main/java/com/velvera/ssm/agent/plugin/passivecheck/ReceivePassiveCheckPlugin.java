package com.velvera.ssm.agent.plugin.passivecheck;

import com.velvera.ssm.model.plugin.IAdminable;
import com.velvera.ssm.model.plugin.IPlugin;
import com.velvera.ssm.model.plugin.IPluginExecutionContext;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginStateImpl;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ReceiveServer plugin for passive check data.
 * Responds with the message "1 data packet(s) sent to host successfully" 
 * if the passive check packet is valid.
 * All the listeners will be triggered to execute the actions when receive passive check data packet.
 * Default listener is ReceivePassiveCheckFileListener which will write the data packet to a file.
 * 
 * <pre>
 * Usage:
 *  ReceivePassiveCheckPlugin -h {hostname} [-s {service_description} -r {return_code} -o {plugin_output}]
 *      -h hostname 	[required] Host name
 *      -s srv_desc     [optional] Service description. 
 *                                 Ignore this value if it is a host check packet
 *      -r return_code  [required] Service or host check result
 *      -o output       [optional] Plugin output message
 * </pre>
 * The data packet will be dumped into the file nsca.dump by default.
 */
public class ReceivePassiveCheckPlugin implements IPlugin, IAdminable {
    private static Logger logger = LoggerFactory.getLogger(ReceivePassiveCheckPlugin.class);
    /**
     * Host name. This field and the three below are set from the options of each execute() call;
     * an absent option leaves its field null.
     */
    private String mHostName = null;
    
    /**
     * Service description.
     */
    private String mServiceDescription = null;
    
    /**
     * Exit code.
     */
    private String mExitCode = null;
    
    /**
     * Message.
     */
    private String mOutput = null;

	/**
	 * Listener events.
	 */
    protected List<IReceivePassiveCheckListener> mListenerList = new ArrayList<IReceivePassiveCheckListener>();
    
	/**
	 * Initial the default listener.
	 */
    public ReceivePassiveCheckPlugin() {
    	// Registers the default listener, which appends each accepted packet to nsca.dump.
    	mListenerList.add(new ReceivePassiveCheckFileListener());
    }

	/**
	 * {@inheritDoc}
	 * Parameter handle -h host name, -s service description, -r exit code, -o message.
	 */
    @Override
    public IPluginState execute(IPluginExecutionContext context) {
        // Each field takes its option's value, or null when the option is absent.
        CommandLine cmd = context.getCommandLine();
        mHostName = cmd.getOptionValue('h');
        mServiceDescription = cmd.getOptionValue('s');
        mExitCode = cmd.getOptionValue('r');
        mOutput = cmd.getOptionValue('o');
        PassiveCheckPacket packet = new PassiveCheckPacket(mHostName, mServiceDescription, mExitCode, mOutput);
        // Logged before validation, so rejected packets also appear in the log.
        logger.info("Passive Check Packet = {} ", packet.toString());
        try {
        	packet.checkValid();
        } catch(InvalidPassiveCheckPacketException e) {
        	// A rejected packet yields WARNING, not CRITICAL. The message is the exception's
        	// toString(), so it includes the class name and the collected lines.
        	return new PluginStateImpl(ExitCodeEnum.WARNING, e.toString());
        }
        // Listeners run only for packets that passed checkValid().
        if (!notifyListener(packet)) {
        	return new PluginStateImpl(ExitCodeEnum.CRITICAL, "Failed to handle the data packet, see the agent log");
        }
    	// The count in this message is fixed at 1 because each call handles exactly one packet.
    	return new PluginStateImpl(ExitCodeEnum.OK, "1 data packet(s) sent to host successfully");
    }

	/**
	 * {@inheritDoc}
	 * Parameter use -h host name, -s service description, -r exit code, -o message.
	 */
    @Override
    public Options getOptions() {
        // All four options take a value; which of them are required is enforced by checkValid(),
        // not here.
        Options options = new Options();
        options.addOption("h", "host", true, "Host check data");
        options.addOption("s", "svc_description", true, "Service check data");
        options.addOption("r", "return_code", true, "Return code");
        options.addOption("o", "output", true, "Plugin output message");
        return options;
    }
    
	/**
	 * Notify all the listeners to execute when receiving passive check data.
	 *
	 * @param packet 
	 *            data detail
	 * @return true when every listener handled the packet
	 */
    private boolean notifyListener(PassiveCheckPacket packet) {
        boolean isAllHandled = true;
        // Listeners run in registration order, so the file listener added by the constructor runs
        // first.
        for (IReceivePassiveCheckListener listener : mListenerList) {
        	// Each listener is guarded on its own, so a failing one is logged and the remaining
        	// listeners still run.
        	try {
        		listener.execute(packet);
        	} catch (Exception e) {
        		logger.error("Listener execution error while receiving passive check!", e);
        		isAllHandled = false;
        	}
        } 
        return isAllHandled;
    }
}
