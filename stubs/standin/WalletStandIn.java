package standin;

import android.os.Binder;
import android.os.Parcel;

/**
 * Stand-in for the Alipay wallet's secure-pay service (com.alipay.android.app), an app outside
 * this project. Installed on a test device, it takes the order that MobileSecurePayer hands it and
 * answers as the wallet does when the user backs out: resultStatus={6001}, unpaid. Only a test's
 * own call of {@link #setResultStatus} makes it answer otherwise.
 */
public class WalletStandIn extends Binder {
	private String resultStatus = "6001";

	public void setResultStatus(String resultStatus) {
		this.resultStatus = resultStatus;
	}

	@Override
	protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
		String order = data.readString();
		reply.writeString("resultStatus={" + resultStatus + "};memo={" + ("6001".equals(resultStatus)
				? "用户中途取消" : "") + "};result={" + order + "}");
		return true;
	}
}
