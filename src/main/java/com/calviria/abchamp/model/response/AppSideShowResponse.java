/*
 * Pairs a side-show's accept flag and two players with its chal result, stamped at construction.
 */
package com.calviria.abchamp.model.response;

import lombok.Data;

import java.util.Date;

@Data
public class AppSideShowResponse {

    private boolean accept;

    private AppTeenPattiPlayer toPlayer, fromPlayer;

    private AppThreeCardChalResult chalResult;

    private long mapDateTime = new Date().getTime();
}
