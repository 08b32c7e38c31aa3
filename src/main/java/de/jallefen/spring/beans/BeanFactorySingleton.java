package de.jallefen.spring.beans;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Spring Bean Factory. In this class is description details about spring bean factory in this
 * application.
 */
public class BeanFactorySingleton {
    // Logger
    private Logger logger = LoggerFactory.getLogger(getClass());

    // Singleton signature
    private static volatile BeanFactorySingleton instance;
    
    /**
     * Filled only if Spring processes this object; SpringModuleConfig registers getInstance() as a
     * bean so the shared singleton receives the factory.
     */
    @Autowired
    private BeanFactory beanFactory;
    
    /*
     * Constructor of BeanFactorySingleton
     */
    private BeanFactorySingleton() {
        // Storing this here lets getInstance return the object created inside its own synchronized
        // block.
        instance = this;
    }

    /**
     * Get implementation of BeanFactorySingleton.
     *
     * @return BeanFactorySingleton instance
     */
    public static BeanFactorySingleton getInstance() {
        // Double-checked Locking
        if (instance == null) {
            synchronized (BeanFactorySingleton.class) {
                if (instance == null) {
                    return new BeanFactorySingleton();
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
        try {
            // Unchecked cast: a type mismatch surfaces as ClassCastException at the caller, not
            // here.
            return beanFactory == null ? null : (T) beanFactory.getBean(pName);
        } catch (BeansException ex) {
            // Lookup failures are logged and turned into null, so callers must check for null
            // instead of catching BeansException.
            logger.error("Bean " + pName + " not found", ex);
            return null;
        }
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
        try {            
            return beanFactory == null ? null : (T) beanFactory.getBean(name, objects);
        } catch (BeansException ex) {
            logger.error("Bean " + name + " not found", ex);
            return null;
        }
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
        try {
            return beanFactory == null ? null : beanFactory.getBean(pName, pClass);
        } catch (BeansException ex) {
            logger.error("Bean " + pName + " not found", ex);
            return null;
        }
    }

    /**
     * Get bean by it class.
     *
     * @param pClass type of bean
     * @param <T> object for return
     * @return object for this bean
     */
    public <T> T getBean(Class<T> pClass) {
        try {
            return beanFactory == null ? null : beanFactory.getBean(pClass);
        } catch (BeansException ex) {
            logger.error("Bean for class " + pClass.getSimpleName() + " not found", ex);
            return null;
        }
    }
}
