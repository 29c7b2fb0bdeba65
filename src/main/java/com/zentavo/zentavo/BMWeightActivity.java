package com.zentavo.zentavo;

import appconfig.API;

/**
 * Weight trend (biomarker_graph.php, see BMGraphActivity); started with no extras.
 */
public class BMWeightActivity extends BMGraphActivity {
    public BMWeightActivity() {
        super(API.URL_GET_BM_WT_GRAPH, "wt", "Weight");
    }
}
