package com.sap.mobi.connections;

public class ConnectionFactory {
}
