package com.zentavo.zentavo;

import appconfig.API;

/**
 * Blood Glucose trend (biomarker_graph.php, see BMGraphActivity); started with no extras.
 */
public class BMBGActivity extends BMGraphActivity {
    public BMBGActivity() {
        super(API.URL_GET_BM_BG_GRAPH, "bg", "Blood Glucose");
    }
}
