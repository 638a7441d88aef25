package com.velvera.ssm.agent.plugin.passivecheck;

import com.velvera.ssm.common.DateUtil;
import com.velvera.ssm.common.io.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Date;

/**
 * Receive passive check event listener.
 * This class will write the received data to a file.
 */
public class ReceivePassiveCheckFileListener implements IReceivePassiveCheckListener {
	/**
	 * Delimiter.
	 */
	private char mDelimiter = ';';
	/**
	 * File path.
	 */
    private String mDumpFile = "nsca.dump";

	/**
	 * Listener triggered to execute this function when receive passive check data.
	 *
	 * @param packet				data detail
	 */
    @Override
    public void execute(PassiveCheckPacket packet) {
    	try {
			// The path is relative, so the dump file is resolved against the process working
			// directory.
			FileUtil.append(new File(mDumpFile), getDumpString(packet));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
    	System.out.println(getDumpString(packet));
    }
	
	/**
	 * Convert to string.
	 *
	 * @param packet				data detail
	 */
    public String getDumpString(PassiveCheckPacket packet) {
    	// Produces one line such as "<time>;host1;Disk;0;ok". Null fields appear as "null", and
    	// the time is taken on each call.
    	StringBuilder sb = new StringBuilder();
    	sb.append(DateUtil.toDateTimeString(new Date()));
        sb.append(mDelimiter);
        sb.append(packet.getHostName());
        sb.append(mDelimiter);
        sb.append(packet.getServiceDescription());
        sb.append(mDelimiter);
        sb.append(packet.getExitCode());
        sb.append(mDelimiter);
        sb.append(packet.getOutput());
        return sb.toString();
    }
}
