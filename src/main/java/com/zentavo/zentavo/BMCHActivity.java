package com.zentavo.zentavo;

import appconfig.API;

/**
 * Cholesterol trend (biomarker_graph.php, see BMGraphActivity); started with no extras.
 */
public class BMCHActivity extends BMGraphActivity {
    public BMCHActivity() {
        super(API.URL_GET_BM_CH_GRAPH, "ch", "Cholesterol");
    }
}
