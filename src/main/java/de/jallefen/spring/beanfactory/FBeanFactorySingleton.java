package de.jallefen.spring.beanfactory;

import de.jallefen.spring.beans.BeanFactorySingleton;

/**
 * Spring Bean Factory. In this class is description details about spring bean factory in this
 * application.
 */
@Deprecated
public class FBeanFactorySingleton {
    
    // Singleton signature
    private static volatile FBeanFactorySingleton instance;
    
    /** BeanFactorySingleton */
    private BeanFactorySingleton beanFactorySingleton;
    
    /*
     * Constructor of FBeanFactorySingleton
     */
    private FBeanFactorySingleton() {
        // The instance is published at the end of the constructor, once its delegate is set, so
        // getInstance returns this same object on later calls.
        beanFactorySingleton = BeanFactorySingleton.getInstance();
        instance = this;
    }
    
    /**
     * Get implementation of FBeanFactorySingleton.
     *
     * @return FBeanFactorySingleton instance
     */
    public static FBeanFactorySingleton getInstance() {
        // Double-checked Locking
        if (instance == null) {
            synchronized (FBeanFactorySingleton.class) {
                if (instance == null) {
                    // Returns the new object directly; the constructor has already stored it in
                    // instance, so the outer check finds it next time.
                    return new FBeanFactorySingleton();
                }
            }
        }

        return instance;
    }

    /**
     * Get bean by bean name.
     *
     * @param pName bean name
     * @param <T> object for return
     * @return object for this bean
     */
    public <T> T getBean(String pName) {
    	// Returns null if no bean factory is injected or the bean is missing, as
    	// BeanFactorySingleton does.
    	return this.beanFactorySingleton.getBean(pName);
    }

    /**
     * Get bean by bean name with args.
     *
     * @param name bean name
     * @param objects args
     * @param <T> object for return
     * @return object for this bean
     */
    public <T> T getBean(String name, Object... objects) {    
    	return this.beanFactorySingleton.getBean(name, objects);        
    }

    /**
     * Get bean by bean name with it type.
     *
     * @param pName bean name
     * @param pClass type of bean
     * @param <T> object for return
     * @return object for this bean
     */
    public <T> T getBean(String pName, Class<T> pClass) {
    	return this.beanFactorySingleton.getBean(pName, pClass);
    }

    /**
     * Get bean by it class.
     *
     * @param pClass type of bean
     * @param <T> object for return
     * @return object for this bean
     */
    public <T> T getBean(Class<T> pClass) {
    	return beanFactorySingleton.getBean(pClass);
    }
}
