// Stand-in for AwesomeDialog's (com.github.blennersilva:awesomedialog) Closure, which no registry
// here serves: the action a dialog button runs.
package com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces;

public interface Closure {
    void exec();
}
