package tech.solnovia.dto

import kotlinx.serialization.Serializable

/**
 * Covariant in I, so any Item subtype's batch passes as BatchedItems<Item>; equal rows are kept
 * once.
 */
@Serializable
data class BatchedItems<out I: Item>(
	// Тип ID, выбранный платформой
	val idType: String,
	val systemInfo: SystemInfo,
	val userKey: UserKey,
	// Идентификатор коллекции
	val collectionId: String,
	// Номер текущего батча
	val batchNumber: Int,
	// Общее количество батчей
	val totalBatches: Int,
	// Массив объектов в зависимости от idType
	val rows: Set<I>
)
