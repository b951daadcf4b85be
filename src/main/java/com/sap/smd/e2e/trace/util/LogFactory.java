/*
 * Static entry point that hands logger creation to a replaceable ILogFactory, by default one that
 * creates a DefaultLogger for a class or a name.
 */
package com.sap.smd.e2e.trace.util;

public class LogFactory {

    private static ILogFactory factory = new ILogFactory() {
        @Override
        public ILog getLogger( Class clazz ) {
            return new DefaultLogger(clazz);
        }

        @Override
        public ILog getLogger( String name ) {
            return new DefaultLogger(name);
        }
    };

    public static ILog getLogger( Class clazz ) {
        return factory.getLogger(clazz);
    }

    public static ILog getLogger( String name ) {
        return factory.getLogger(name);
    }

    /**
     * Only later getLogger calls use the new factory; loggers already returned keep their old
     * implementation.
     */
    public static void setFactory( ILogFactory f ) {
        LogFactory.factory = f;
    }
}
