// Stand-in for the CC live SDK's PracticeSubmitResultInfo (com.bokecc.sdk.mobile.live.pojo), which no registry here
// serves: only named in DWLiveListener callbacks that the stand-in never makes, so it holds nothing.
package com.bokecc.sdk.mobile.live.pojo;

public class PracticeSubmitResultInfo {
}
