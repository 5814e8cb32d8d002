package com.elvenor.advlib.__remote__.ui.incite.specialcashtask.inciteregist;

import static com.elvenor.advlib.AdServerRule.awaitRequest;

import com.elvenor.advlib.AdServerRule;
import com.elvenor.advlib.__remote__.core.proto.response.AdsObject;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InciteRegistReportTest {
    @Rule
    public AdServerRule server = new AdServerRule();

    @Test
    public void everyReportReachesTheServerWithItsFields() throws Exception {
        AdsObject ad = new AdsObject(new JSONObject("{\"adslot_id\":\"regist\",\"search_id\":\"s9\"}"));
        InciteRegistReport.reportPlayStatus(ad, 2);
        InciteRegistReport.reportRegistClicked(ad, "installed");
        InciteRegistReport.reportShowTixianDialog(ad);
        InciteRegistReport.reportEndTask(ad);
        InciteRegistReport.reportContinueTask(ad);

        awaitRequest("/rcv", "op=tixian", "op1=playStatus", "opt_action=2");
        awaitRequest("/rcv", "op=tixian", "op1=RegistClicked", "opt_action=installed");
        awaitRequest("/rcv", "op=tixian", "op1=showTixianDialog", "opt_action=show");
        awaitRequest("/rcv", "op=tixian", "op1=showTixianDialog", "opt_action=endTask");
        awaitRequest("/rcv", "op=tixian", "op1=showTixianDialog", "opt_action=ContinueTask");
    }
}
