// Stand-in for the Mofang feedback SDK's reply listener (no registry serves it): told the new replies, or that there are none.
package com.imofan.android.basic.feedback;

import java.util.List;

public interface MFFeedbackReplyListener {

	public void onDetectedNewReplies(List<MFFeedback> replies);

	public void onDetectedNothing();
}
