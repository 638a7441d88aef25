/*
 * Handles a request to abort, power off, reboot or shut down the machine after a delay. execute
 * reads -d and -t, parses the delay, picks a Windows or Linux execution factory from the os.name
 * system property, and calls the matching PowerControlAware method. Bad input gives an UNKNOWN
 * state, a PowerControllerException gives a CRITICAL state carrying its message, and success gives
 * an OK state naming the command fired.
 */
package com.velvera.ssm.agent.plugin.powercontrol;

import com.velvera.ssm.model.plugin.IPlugin;
import com.velvera.ssm.model.plugin.IPluginExecutionContext;
import com.velvera.ssm.plugin.ExitCodeEnum;
import com.velvera.ssm.plugin.IPluginState;
import com.velvera.ssm.plugin.PluginStateImpl;
import com.velvera.ssm.powercontrol.ExecutionFactoryAware;
import com.velvera.ssm.powercontrol.PowerControlAware;
import com.velvera.ssm.powercontrol.PowerControllerException;
import com.velvera.ssm.powercontrol.internal.LinuxExecutionFactory;
import com.velvera.ssm.powercontrol.internal.WindowsExecutionFactory;

import java.util.Locale;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PowerControl plugin.
 * Responds with the message "The abort/power off/reboot/shutdown command is fired." 
 *
 * <pre>
 * Usage:
 *  PowerControlPlugin
 *      -d {time}      	Delay, 60 if not given.
 *      -t {type} 		[required] abort(0) or power off(1) or reboot(2) or shutdown(3)
 * </pre>
 *
 */
public class PowerControlPlugin implements IPlugin { 
	
	/**
	 * Class Logger. 
	 */
    private static Logger logger = LoggerFactory.getLogger(PowerControlPlugin.class);
    
	/**
	 * {@inheritDoc}
	 * Parameter use -d delay time, -t type.
	 */
    @Override
    public Options getOptions() {
        Options options = new Options();
        // Both options take a value; neither is marked required here, so execute supplies the
        // defaults and the checks.
        options.addOption(new Option("d", "delay", true, "delay"));
        options.addOption(new Option("t", "type", true, "type"));
        return options;
    }

	@Override
    public IPluginState execute(IPluginExecutionContext executionContext) {
        CommandLine cmd = executionContext.getCommandLine();
       logger.debug("Starting running powercontrol...");
       String sdelay = cmd.getOptionValue("d");
       // Surrounding spaces are trimmed, so " 2 " selects reboot; an absent -t gives the usage.
       String type = cmd.getOptionValue("t", "").trim();
       logger.debug("delay = {} and type = {}", sdelay, type);
       String info = "successful";
       // Used whenever -d is absent.
       int delay = 60;
       if(sdelay != null){
           try{
        	   // The value is trimmed first, so " 30 " parses to 30; a non-numeric value returns
        	   // UNKNOWN before any factory is created.
        	   delay = Integer.parseInt(sdelay.trim());
           }catch(NumberFormatException e){
        		return new PluginStateImpl(ExitCodeEnum.UNKNOWN,
        				"Invalid format in delay option. It should be numeric."); 
           }
       }   	
       ExecutionFactoryAware factory;
       // The OS name is lowercased, so "Windows 10" selects the Windows factory; any other OS name
       // selects the Linux factory.
       if (System.getProperty("os.name").toLowerCase(Locale.ENGLISH).startsWith("windows"))
    	   factory = new WindowsExecutionFactory();
       else
    	   factory = new LinuxExecutionFactory();
       try{
           // Obtained inside the try, and before the type is checked, so an unrecognised type
           // still creates the PowerControlAware first.
           PowerControlAware pca = factory.getPowerControlAware();
           
           // The match is exact on "0" to "3": "02" or "abort" falls through to the usage reply.
           if(type.equals("0")){
        	   pca.abort(delay);
        	   info = "The abort command is fired.";
           } else if (type.equals("1")){
        	   pca.poweroff(delay);
        	   info = "The power off command is fired.";
           } else if (type.equals("2")){
        	   pca.reboot(delay);
        	   info = "The reboot command is fired.";
           } else if (type.equals("3")){
        	   pca.shutdown(delay);
        	   info = "The shutdown command is fired.";
           } else {
        		return new PluginStateImpl(ExitCodeEnum.UNKNOWN,
        				"0:Abort, 1:Power off, 2:Reboot, 3:Shutdown"); 
           }
           
       }catch(PowerControllerException e){
    	   // The exception's message becomes the CRITICAL state's text.
    	   info = e.getMessage();
    	   return new PluginStateImpl(ExitCodeEnum.CRITICAL, info);
       }
       logger.debug("Ending running powercontrol... {} ", info);   
       return new PluginStateImpl(ExitCodeEnum.OK, info);
    }
}
