package com.pelletra.baselib
