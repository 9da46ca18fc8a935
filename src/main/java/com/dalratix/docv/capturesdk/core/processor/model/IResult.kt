package com.dalratix.docv.capturesdk.core.processor.model

/**
 * Result of one ImageProcessor.process call.
 */
interface IResult
