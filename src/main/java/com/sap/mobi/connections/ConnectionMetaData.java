package com.sap.mobi.connections;

public class ConnectionMetaData {
}
