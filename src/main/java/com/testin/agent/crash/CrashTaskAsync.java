package com.testin.agent.crash;

import com.testin.agent.report.CrashReport;
import com.testin.agent.util.DeviceUtils;
import com.testin.agent.util.ReportHelper;

class CrashTaskAsync extends Thread {
	final CrashHandler handler;
	final int crashType;
	final String category;
	final String message;
	CrashTaskAsync(final CrashHandler handler, final int crashType, final String category, final String message) {
		super();
		this.handler = handler;
		this.crashType = crashType;
		this.category = category;
		this.message = message;
		// Set before the thread starts, so a second sendCrashAsync is refused until this one ends.
		handler.sending = true;
	}

	@Override
	public void run() {
		// Reported as an exception (type 11); mode 0 sends it, mode 1 only stores it. Nobody waits on it.
		try {
			CrashReport report = ReportHelper.createReport(handler.context, crashType, 11, "", category, message);
			switch (DeviceUtils.getReportMode(handler.context)) {
				case 0:	handler.reportCrash(report); break;
				case 1: ReportHelper.saveReport(handler.context, report); break;
			}
		}catch (Exception e) {
			CrashHandler.reportException(e);
		}finally {
			handler.sending = false;
		}
		super.run();
	}
}
