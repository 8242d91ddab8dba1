/*
 * Worker thread for sendCrashSync. It builds a report and, by the device report mode, either sends
 * it through reportCrash (mode 0) or only saves it (mode 1).
 */
package com.testin.agent.crash;

import com.testin.agent.report.CrashReport;
import com.testin.agent.util.DeviceUtils;
import com.testin.agent.util.ReportHelper;

class CrashTask extends Thread {
	final CrashHandler handler;
	final int crashType;
	final String category;
	final String message;
	CrashTask(final CrashHandler handler, final int crashType, final String category, final String message) {
		super();
		this.handler = handler;
		this.crashType = crashType;
		this.category = category;
		this.message = message;
	}

	@Override
	public void run() {
		CrashReport report = ReportHelper.createReport(handler.context, crashType, 10, "", category, message);
		switch (DeviceUtils.getReportMode(handler.context)) {
			case 0:	handler.reportCrash(report); break;
			case 1: 
				try {
					ReportHelper.saveReport(handler.context, report);
				}catch (Exception e) {
					CrashHandler.reportException(e);
				}finally {
					// In the finally block, so the polling caller is released in mode 1 even if
					// saving throws.
					handler.finished = true;
				}
				break;
		}
		super.run();
	}
}
