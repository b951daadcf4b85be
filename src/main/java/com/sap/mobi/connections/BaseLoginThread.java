package com.sap.mobi.connections;

public abstract class BaseLoginThread extends com.sap.mobi.base.BaseThread {
}
