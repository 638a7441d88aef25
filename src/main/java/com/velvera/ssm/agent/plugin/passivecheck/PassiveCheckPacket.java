package com.velvera.ssm.agent.plugin.passivecheck;

import com.velvera.ssm.common.DateUtil;

import java.io.Serializable;
import java.util.Date;

/**
 * Passive data packet
 */
public class PassiveCheckPacket implements Serializable {
	/**
	 * Fixed serialVersionUID, because packets are Serializable and may be read back by another
	 * build.
	 */
	private static final long serialVersionUID = 6638913263579982391L;

	/**
	 * Host name.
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
	 * Initial passive check data.
	 *
	 * @param hostname
	 *            host name
	 * @param srvdesc
	 *            service description, "" means host check.
	 * @param code
	 *            exit code
	 * @param output
	 *            host output message
	 */
    public PassiveCheckPacket(String hostname, String srvdesc, String code, String output) {
    	// Values are stored as given; nothing is checked until checkValid() is called.
    	this.mHostName = hostname;
    	this.mServiceDescription = srvdesc;
    	this.mExitCode = code;
    	this.mOutput = output;
    }
    
    /**
     * Get host name.
     *
     * @return host name
     */
    public String getHostName() {
        return mHostName;
    }
    
    /**
     * Set host name.
     *
     * @param hostName
     *            new host name
     */
    public void setHostName(String hostName) {
        this.mHostName = hostName;
    }
    
    /**
     * Get service description.
     *
     * @return service description
     */
    public String getServiceDescription() {
        return mServiceDescription;
    }
    
    /**
     * Set service description.
     *
     * @param serviceDescription
     *            new service description
     */
    public void setServiceDescription(String serviceDescription) {
        this.mServiceDescription = serviceDescription;
    }
    
    /**
     * Get exit code.
     *
     * @return exit code
     */
    public String getExitCode() {
        return mExitCode;
    }
    
    /**
     * Set exit code.
     *
     * @param exitCode
     *            new exit code
     */
    public void setExitCode(String exitCode) {
        this.mExitCode = exitCode;
    }
	
	/**
	 * Get message.
	 *
	 * @return message
	 */
    public String getOutput() {
        return mOutput;
    }
    
    /**
     * Set message.
     *
     * @param output
     *            new message
     */
    public void setOutput(String output) {
        this.mOutput = output;
    }
	
	/**
	 * Check if it is valid data packet.
	 *
	 * @throws InvalidPassiveCheckPacketException
	 * 				the packet does not match the format specification
	 */
	public void checkValid() throws InvalidPassiveCheckPacketException {
		// Every problem found is collected here, one per line, so a single exception reports them
		// all.
		StringBuilder sb = new StringBuilder();
		// Stays 0 when the exit code is empty or not an integer, so the range check below passes
		// and only the earlier message is reported.
		int code = 0;
		
		if (null == getHostName() || getHostName().equals("") ) {
			sb.append("Host name cannot be empty\n");
		}
		
		// An empty string is treated the same as null, here and for the host name and service
		// description.
		if (null != getExitCode() && !getExitCode().equals("") ) {
			try {
				code = Integer.parseInt(getExitCode());
			} catch (NumberFormatException e) {
				sb.append("Return code is not integer\n");
			}
		} else {
			sb.append("Return code cannot be empty\n");
		}

		// check the exit code is in normal range or not
		if (null != getServiceDescription() && !getServiceDescription().equals("")) {
			if (code > 3 || code < 0) {
				sb.append("Service check return code is out of range\n");
			}
		} else if (null == getServiceDescription() || getServiceDescription().equals("")) {
			if (code > 2 || code < 0) {
				sb.append("Host check return code is out of range\n");
			}
		}
		// Throws only if at least one message was collected; a valid packet returns normally.
		if (!sb.toString().equals("")) {
			throw new InvalidPassiveCheckPacketException(sb.toString());
		}
	}
	
	/**
	 * Get the passive check packet detail.
	 *
	 * @return Packet message
	 */
	@Override
	public String toString() {
		StringBuilder msgSb = new StringBuilder();
		msgSb.append("TimeStamp  : ");
		// Uses the time this method is called, not the time the packet was built, so two calls can
		// show different stamps.
		msgSb.append(DateUtil.toDateTimeString(new Date()));    
		msgSb.append("\n");
		msgSb.append("HostName   : ");
		// Null fields are printed as "null".
		msgSb.append(this.getHostName());
		msgSb.append("\n");
		msgSb.append("SrvDesc \t  : ");
		msgSb.append(this.getServiceDescription());
		msgSb.append("\n");
		msgSb.append("ReturnCode : ");
		msgSb.append(this.getExitCode());
		msgSb.append("\n");
		msgSb.append("Output \t  : ");
		msgSb.append(this.getOutput());
		msgSb.append("\n");
        return msgSb.toString();
    }
}
