package com.zentavo.zentavo;

import appconfig.API;

/**
 * Blood Pressure trend (biomarker_graph.php, see BMGraphActivity); started with no extras.
 */
public class BMBPActivity extends BMGraphActivity {
    public BMBPActivity() {
        super(API.URL_GET_BM_BP_GRAPH, "bp", "Blood Pressure");
    }
}
