/*
 * Gives a screen a settable reference to its ClusterViewModel.
 */
package com.ralderio.fieldsense.viewmodel

interface ClusterViewModelInterface {
    var viewModel: ClusterViewModel
}
