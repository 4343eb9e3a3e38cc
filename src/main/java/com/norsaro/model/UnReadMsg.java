package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The unread message state cached under "UNREAD".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UnReadMsg {
}
