// Stand-in for the Mofang feedback SDK's submit listener (no registry serves it): told whether the server took the feedback.
package com.imofan.android.basic.feedback;

public interface MFFeedbackSubmitListener {

	public void onSubmitSucceeded(MFFeedback feedback);

	public void onSubmitFailed();
}
