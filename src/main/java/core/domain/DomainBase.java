/*
 * Serializable base for domain rows, with serialVersionUID pinned at 1.
 */
package core.domain;

import java.io.Serializable;

/**
 * 领域对象基类
 */
public abstract class DomainBase implements Serializable {

	private static final long serialVersionUID = 1L;
}
