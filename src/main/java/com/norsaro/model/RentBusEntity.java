package com.norsaro.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A charter order's details, stored as JSON in BusOrder.rentBus.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RentBusEntity {
    private String busType;
    private InvoiceInfo invoiceInfo;

    public String getBusType() {
        return busType;
    }

    public InvoiceInfo getInvoiceInfo() {
        return invoiceInfo;
    }

    /**
     * The invoice asked for: its title and where it is sent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class InvoiceInfo {
        private String title;
        private String recipients;
        private String address;

        public String getTitle() {
            return title;
        }

        public String getRecipients() {
            return recipients;
        }

        public String getAddress() {
            return address;
        }
    }
}
